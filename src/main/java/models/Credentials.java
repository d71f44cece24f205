package models;

/**
 * Classe com as propriedades para autenticação no provider de tokens.
 */
public class Credentials {

    private final String user;
    private final String password;

    /**
     * Construtor
     *
     * @param user     usuário.
     * @param password senha.
     */
    public Credentials(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
