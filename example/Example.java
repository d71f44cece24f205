import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Exemplo: uma aplicação que loga pelo slf4j; o Logback carrega o appender Transpriem do logback.xml.
 */
public class Example {

    private static final Logger log = LoggerFactory.getLogger(Example.class);

    public static void main(String[] args) {
        log.info("application started");
        log.warn("order {} is late", 42);
        log.error("payment refused");
    }
}
