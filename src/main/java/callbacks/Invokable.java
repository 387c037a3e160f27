package callbacks;

/**
 * A callback with no arguments that returns a value, as PrismalInvoker implements it.
 */
public interface Invokable {
    Object invoke();
}
