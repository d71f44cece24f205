package loggers.appenders;

import ch.qos.logback.classic.spi.LoggingEvent;
import ch.qos.logback.core.AppenderBase;

import implementations.TranspriemLogger;

import interfaces.ITranspriemLogger;

import java.net.MalformedURLException;

import models.Configurations;
import models.Logger;

/**
 * Classe que irá fazer o appender para a lib de logging
 */
public class TranspriemLoggerAppender extends AppenderBase<LoggingEvent> {

    private ITranspriemLogger transpriemLogger;

    /**
     * Construtor
     */
    public TranspriemLoggerAppender() {
        String url;
        String entity;

        try {
            url = Configurations.buildFrom("transpriem-logger.properties").getProperty("TRANSPRIEM_LOGGER_URL");
            entity = Configurations.buildFrom("transpriem-logger.properties").getProperty("TOKENS_LOGGER_ENTITY");

            // If anything here throws MalformedURLException, the field stays null and no remote
            // logger exists.
            this.transpriemLogger = new TranspriemLogger(new Logger(entity, url));
        } catch (MalformedURLException e) {
            System.err.println("Warning: Transpriem logger url malformed.");
        }
    }

    /**
     * Método que sobrescreve o padrão do {@link AppenderBase}, método que fará
     * o append nos logs capturados.
     *
     * @param event objeto padrão do Logback.
     */
    @Override
    protected void append(LoggingEvent event) {
        // When construction failed, every event is dropped silently, so a bad URL disables remote
        // logging without stopping the application.
        if (this.transpriemLogger != null)
            this.transpriemLogger.addLog(event);
    }
}
