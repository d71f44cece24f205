package implementations;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import interfaces.ITokenProviderManager;
import interfaces.ITranspriemLogger;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import models.Logger;
import models.Token;

import org.apache.http.HttpException;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

/**
 * Classe que envia os eventos de log para o serviço Transpriem.
 */
public class TranspriemLogger implements ITranspriemLogger, HttpRequestInterceptor {

    //<editor-fold defaultstate="collapsed" desc="Objetos">
    private Logger logger;
    private ITokenProviderManager tokenProviderManager;

    /**
     * This value is sent as "logger_type" in every event body.
     */
    private final String loggerType = "services";
    private Map<Level, String> logTypeMapping = new HashMap<>();
    //</editor-fold>

    /**
     * Construtor
     *
     * @param logger Objeto logger para utilizar as configurações de rota.
     */
    public TranspriemLogger(Logger logger) {
        this.logger = logger;
        mappingLogTypes();
        this.tokenProviderManager = new TokenProviderManager();
    }

    //<editor-fold defaultstate="collapsed" desc="Métodos">

    /**
     * Método para fazer o mapeamento entre os logs tipos com os diferentes leveis de tipos do Loggin Event
     */
    private void mappingLogTypes() {
        // Only ERROR is reported as "ERROR"; TRACE, DEBUG, WARN and INFO are all sent as "INFO".
        logTypeMapping.put(Level.INFO, "INFO");
        logTypeMapping.put(Level.TRACE, "INFO");
        logTypeMapping.put(Level.DEBUG, "INFO");
        logTypeMapping.put(Level.WARN, "INFO");
        logTypeMapping.put(Level.ERROR, "ERROR");
    }

    /**
     * Método para mapear os eventos que serão postados, este será o body.
     *
     * @param event Objeto padrão da lib Logback.
     * @return Retornará uma string do json.
     * @throws JsonProcessingException Erro ao tentar gerar json.
     */
    private String getEventRequestBody(ILoggingEvent event)
            throws JsonProcessingException {
        Map map = new HashMap();
        map.put("logger_type", loggerType);
        map.put("log_type", getLogType(event));
        map.put("module", event.getLoggerName());
        map.put("data", event.getFormattedMessage());

        // These keys are the JSON field names the service receives.
        return new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(map);
    }

    /**
     * Método para fazer a conversão do nivel do evento logging event para o tipo de log.
     *
     * @param event Objeto padrão da lib Logback.
     *
     * @return Retornará uma string que representa o tipo de log.
     */
    private String getLogType(ILoggingEvent event) {
        // Levels absent from the map, such as ALL or OFF, also fall back to "INFO".
        return logTypeMapping.getOrDefault(event.getLevel(), "INFO");
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Métodos Overridados">

    /**
     * Método que sobrescreve o método da interface HttpRequestInterceptor.
     * <p>Método para interceptar a execução do http client
     * no caso quero por as informações do token.</p>
     *
     * @param request http request
     * @param context http context
     * @throws HttpException
     * @throws IOException
     */
    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        // This runs for every request of the client built in addLog, so each log event first
        // fetches a fresh token. When the fetch fails, the request goes out without an
        // Authorization header.
        Token tokenWithDefaultCredentials = tokenProviderManager.getTokenWithDefaultCredentials(this.logger);

        if (tokenWithDefaultCredentials != null) {
            request.addHeader(new BasicHeader(HttpHeaders.AUTHORIZATION, tokenWithDefaultCredentials.toString()));
        }
    }

    /**
     * Método de implementação da interface {@link ITranspriemLogger}, método para salvar log.
     *
     * @param event Objeto padrão da lib Logback.
     */
    @Override
    public void addLog(ILoggingEvent event) {
        try {
            URI uri = logger.getURL().toURI();
            HttpPut httpPut = new HttpPut(uri);
            httpPut.setEntity(new StringEntity(this.getEventRequestBody(event), ContentType.APPLICATION_JSON));

            // A new client is built per event, with this object registered ahead of other request
            // interceptors to add the token header.
            CloseableHttpClient httpClient = HttpClientBuilder.create()
                    .addInterceptorFirst(this)
                    .setDefaultHeaders(Collections.singletonList(
                            new BasicHeader(HttpHeaders.CONTENT_TYPE, ContentType.APPLICATION_JSON.getMimeType())))
                    .build();

            // Listing the client as a resource closes it together with the response, which closes
            // first.
            try (httpClient;
                 CloseableHttpResponse response = httpClient.execute(httpPut)) {
                // Only the reason phrase is printed; a non-success status is not treated as an
                // error.
                System.out.println(String.format("Transpriem Logger - log status: %s", response.getStatusLine().getReasonPhrase()));
            }
        } catch (URISyntaxException | IOException e) {
            // Errors are printed and swallowed, so logging an event never throws into the
            // application.
            System.err.println(String.format("Error: Transpriem logger error adding log: %s", e.getMessage()));
        }
    }
    //</editor-fold>
}
