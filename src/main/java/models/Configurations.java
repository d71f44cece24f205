package models;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Classe que carrega as configurações de um arquivo properties do classpath.
 */
public class Configurations {

    private final Properties properties = new Properties();

    /**
     * Método para construir as configurações a partir de um arquivo do classpath.
     * <p>Se o arquivo não existir ou não puder ser lido, todas as propriedades serão null.</p>
     *
     * @param fileName nome do arquivo properties no classpath.
     * @return Retornará as configurações carregadas.
     */
    public static Configurations buildFrom(String fileName) {
        Configurations configurations = new Configurations();

        try (InputStream stream = Configurations.class.getClassLoader().getResourceAsStream(fileName)) {
            if (stream != null)
                configurations.properties.load(stream);
        } catch (IOException e) {
            System.err.println(String.format("Error: Transpriem logger error reading %s: %s", fileName, e.getMessage()));
        }

        return configurations;
    }

    /**
     * Método para capturar o valor de uma propriedade.
     *
     * @param key chave da propriedade.
     * @return Retornará o valor, ou null quando a chave não existir.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
