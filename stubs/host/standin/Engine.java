// Stands in for the native game engine: it records each call the Java side makes into it.
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Engine {
    private static final List<String> CALLS = new ArrayList<String>();

    // Records "Name(arg1,arg2,...)"; pass an array argument cast to Object so it stays one argument.
    static synchronized void record(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            Object a = args[i];
            sb.append(a instanceof Object[] ? Arrays.toString((Object[]) a) : String.valueOf(a));
        }
        CALLS.add(sb.append(')').toString());
    }

    public static synchronized List<String> calls() {
        return new ArrayList<String>(CALLS);
    }

    public static synchronized void clear() {
        CALLS.clear();
    }
}
