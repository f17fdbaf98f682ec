package flex.lcdsbridge;

import com.neva.Coroutine;

public class DllFunction {
    private String dllName;
    private String methodName;
    private int functionPtr;
    
    public DllFunction(int functionPtr) {
        if (functionPtr == 0) {
            throw new DotNetBridgeException("null function pointer");
        }
        this.functionPtr = functionPtr;
    }

    public DllFunction(String dllName, String methodName) {
        this.dllName = dllName; 
        this.methodName = methodName;
    }
    
    protected Coroutine getCoroutine() {
        if (functionPtr != 0) {
            return Coroutine.BuildCoroutineFromPtr(functionPtr);
        } 
        return new Coroutine(dllName, methodName);
    }

    protected void invoke(Coroutine co) {
        try {
            int status = co.invoke();
            if (status != 0) {
                String reason = status == -1860 ? "Evaluation version of the product has expired." : co.lastError();
                throw new DotNetBridgeException("could not invoke coroutine: " + status + ": " + reason);
            }
            DotNetBridge.getInstance().throwPossibleLastError();
        } catch (Exception e) {
            throw new DotNetBridgeException("Java to .NET invocation got exception, method name: " + methodName, e);
        }
    }
}
