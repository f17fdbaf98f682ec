package flex.lcdsbridge;

import com.neva.Coroutine;

public class CreateInstance extends DllFunction {
    public CreateInstance(int functionPtr) { 
        super(functionPtr);
    }

    /**
     * Arguments are added in the order the native function reads them. The returned integer is the
     * instance handle used for later calls.
     */
    public int create(String className, String assemblyFile) {
        Coroutine co = getCoroutine();
        co.addArg(className);
        co.addArg(assemblyFile);
        invoke(co);
        return co.answerAsInteger();
    }
}
