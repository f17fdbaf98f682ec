package flex.lcdsbridge;

import flex.messaging.MessageException;

public class DotNetBridgeException extends MessageException {
    private static final long serialVersionUID = -1522022689054869859L;
    
    public DotNetBridgeException(String reason) {
        super(reason);
    }

    public DotNetBridgeException(int errorCode, Object... args) {
        setMessage(errorCode, args);
    }

    public DotNetBridgeException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
