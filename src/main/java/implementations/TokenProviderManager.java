package implementations;

import com.fasterxml.jackson.databind.ObjectMapper;

import interfaces.IApacheTokenProviderManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import models.Configurations;
import models.Credentials;
import models.Logger;
import models.Token;

import org.apache.http.HttpEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Classe para providenciar o Token
 */
public class TokenProviderManager implements IApacheTokenProviderManager {
    /**
     * Método que irá instanciar o HttpClient da lib Apache com a lista de credentials.
     *
     * @param credentials Credentials, propriedades para autenticação
     * @return O client do Apache.
     */
    @Override
    public CloseableHttpClient getHttpClient(Credentials credentials) {
        return HttpClientBuilder.create()
                .setDefaultCredentialsProvider(getDefaultCredentialsProvider(credentials))
                .build();
    }

    /**
     * Método para criar as credenciais de autenticação BASIC que é utilizada na lib Apache.
     *
     * @param credentials Credentials, propriedades para autenticação
     * @return Retornará a instancia CredentialsProvider da lib Apache.
     */
    @Override
    public CredentialsProvider getDefaultCredentialsProvider(Credentials credentials) {
        CredentialsProvider provider = new BasicCredentialsProvider();

        UsernamePasswordCredentials usernamePasswordCredentials =
                new UsernamePasswordCredentials(
                        credentials.getUser(),
                        credentials.getPassword());

        // AuthScope.ANY offers these credentials to any host, port and realm that sends an
        // authentication challenge.
        provider.setCredentials(AuthScope.ANY, usernamePasswordCredentials);

        return provider;
    }

    /**
     * Método para capturar a url do serviço que irá providenciar os tokens.
     *
     * @return Retornará uma url para providenciar o token.
     * @throws MalformedURLException Erro na url providenciada.
     */
    @Override
    public URL getTokenProviderURL() throws MalformedURLException {
        String tokenProviderUrl = Configurations.buildFrom("transpriem-logger.properties").getProperty("TOKENS_PROVIDER_URL");
        // A malformed value raises MalformedURLException. It is an IOException, so getToken
        // catches it and returns null.
        return new URL(tokenProviderUrl);
    }

    /**
     * Método para capturar as credentials para autenticação próprias para obter o Token.
     *
     * @return Retornará as Credentials para obter o Token do provider.
     */
    @Override
    public Credentials getDefaultCredentials() {
        // Each property read rebuilds Configurations from the same properties file.
        String userName = Configurations.buildFrom("transpriem-logger.properties").getProperty("TOKENS_USER_NAME");
        String password = Configurations.buildFrom("transpriem-logger.properties").getProperty("TOKENS_PASSWORD");
        return new Credentials(userName, password);
    }

    /**
     * Método para Obter o Token para poder logar eventos
     *
     * @param logger      Logger, logger que será solicitado o token
     * @param credentials Credentials, propriedades para autenticação e config url para o token
     * @return Retornará um obj Token para posteriormente construir a autenticação.
     */
    @Override
    public Token getToken(Logger logger, Credentials credentials) {

        // This stays null when the response has no body or any IOException occurs, so callers must
        // accept a null token.
        Token token = null;

        try {
            // The entity is appended right after the configured URL with no separator. For
            // example, a base ending in "/tokens/" plus entity "svc" gives ".../tokens/svc", so
            // the configured URL must carry its own trailing slash.
            URI uri = URI.create(String.format("%s%s", getTokenProviderURL().toString(), logger.getEntity()));
            HttpGet get = new HttpGet(uri);

            // Resources close in reverse order, so the response is closed before the client that
            // produced it.
            try (CloseableHttpClient httpClient = getHttpClient(credentials);
                 CloseableHttpResponse response = httpClient.execute(get)) {
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    // The body must be a JSON object. Missing "type" or "token" keys give null
                    // fields in the Token, and their values must be strings for the casts to hold.
                    Map responseMap = new ObjectMapper().readValue(EntityUtils.toString(entity), Map.class);
                    token = new Token((String) responseMap.get("type"), (String) responseMap.get("token"));
                }
            }
        } catch (IOException e) {
            // Failures are only printed to stderr; no exception reaches the caller.
            System.err.println(String.format("Error: Transpriem logger error with token: %s", e.getMessage()));
        }

        return token;
    }

    /**
     * Método para Obter o Token para poder logar eventos com as credentials default.
     *
     * @param logger Logger, logger que será solicitado o token
     * @return Retornará um obj Token para posteriormente construir a autenticação
     */
    @Override
    public Token getTokenWithDefaultCredentials(Logger logger) {
        return getToken(logger, this.getDefaultCredentials());
    }
}
