package interfaces;

import models.Credentials;

import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Interface para providenciar o Token com a lib Apache.
 */
public interface IApacheTokenProviderManager extends ITokenProviderManager {

    /**
     * Método que irá instanciar o HttpClient da lib Apache com a lista de credentials.
     *
     * @param credentials Credentials, propriedades para autenticação
     * @return O client do Apache.
     */
    CloseableHttpClient getHttpClient(Credentials credentials);

    /**
     * Método para criar as credenciais de autenticação BASIC que é utilizada na lib Apache.
     *
     * @param credentials Credentials, propriedades para autenticação
     * @return Retornará a instancia CredentialsProvider da lib Apache.
     */
    CredentialsProvider getDefaultCredentialsProvider(Credentials credentials);
}
