package models;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Classe com as configurações de rota do logger: a entidade do token e a url do serviço de log.
 */
public class Logger {

    private final String entity;
    private final URL url;

    /**
     * Construtor
     *
     * @param entity entidade do logger, que será solicitada ao provider de tokens.
     * @param url    url do serviço Transpriem que recebe os eventos.
     * @throws MalformedURLException Erro na url providenciada, ou url ausente.
     */
    public Logger(String entity, String url) throws MalformedURLException {
        this.entity = entity;
        this.url = new URL(url);
    }

    public String getEntity() {
        return entity;
    }

    public URL getURL() {
        return url;
    }
}
