package interfaces;

import ch.qos.logback.classic.spi.ILoggingEvent;

/**
 * Interface do logger que envia os eventos para o serviço Transpriem.
 */
public interface ITranspriemLogger {

    /**
     * Método para salvar log.
     *
     * @param event Objeto padrão da lib Logback.
     */
    void addLog(ILoggingEvent event);
}
