package bean;

/**
 * Base of the platform's beans.
 */
public class BaseBean {
}
