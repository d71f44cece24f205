package interfaces;

import java.net.MalformedURLException;
import java.net.URL;

import models.Credentials;
import models.Logger;
import models.Token;

/**
 * Interface para providenciar o Token.
 */
public interface ITokenProviderManager {

    /**
     * Método para capturar a url do serviço que irá providenciar os tokens.
     *
     * @return Retornará uma url para providenciar o token.
     * @throws MalformedURLException Erro na url providenciada.
     */
    URL getTokenProviderURL() throws MalformedURLException;

    /**
     * Método para capturar as credentials para autenticação próprias para obter o Token.
     *
     * @return Retornará as Credentials para obter o Token do provider.
     */
    Credentials getDefaultCredentials();

    /**
     * Método para Obter o Token para poder logar eventos.
     *
     * @param logger      Logger, logger que será solicitado o token
     * @param credentials Credentials, propriedades para autenticação
     * @return Retornará um obj Token, ou null quando não puder ser obtido.
     */
    Token getToken(Logger logger, Credentials credentials);

    /**
     * Método para Obter o Token para poder logar eventos com as credentials default.
     *
     * @param logger Logger, logger que será solicitado o token
     * @return Retornará um obj Token, ou null quando não puder ser obtido.
     */
    Token getTokenWithDefaultCredentials(Logger logger);
}
