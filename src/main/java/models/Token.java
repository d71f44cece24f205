package models;

/**
 * Classe do Token obtido no provider, utilizado na autenticação dos eventos.
 */
public class Token {

    private final String type;
    private final String token;

    /**
     * Construtor
     *
     * @param type  tipo do token, por exemplo "Bearer".
     * @param token valor do token.
     */
    public Token(String type, String token) {
        this.type = type;
        this.token = token;
    }

    /**
     * Método que monta o valor do header Authorization.
     *
     * @return Retornará "tipo token", por exemplo "Bearer 4f2a...".
     */
    @Override
    public String toString() {
        return String.format("%s %s", type, token);
    }
}
