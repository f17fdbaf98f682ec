package flex.lcdsbridge;

import com.neva.ExternalObject;

import flex.messaging.io.amf.SerializedObject;

public class ConsumeMethodResultCallback extends JavaCallback {
    public ConsumeMethodResultCallback() {
        super("consumeResult", 3);
    }
    
    public int consumeResult(int resultHolderPtr, int resultBytesPtr, int byteCount) {
        ExternalObjectPool objPool = DotNetBridge.getInstance().getObjectPool(); 
        MethodResult resultHolder = (MethodResult)objPool.lookup(resultHolderPtr);
        resultHolder.result = null;
        if (resultBytesPtr != 0) {
            ExternalObject resultValue = new ExternalObject(resultBytesPtr);
            byte[] resultBytes = resultValue.valueAsByteArray(byteCount);
            resultHolder.result = new SerializedObject(resultBytes);
        }
        return 0;
    }
}
