package functions;

import kotlin.jvm.functions.Function0;

/** An action without arguments that returns a value. */
public interface Callback extends Function0<Object> {
}
