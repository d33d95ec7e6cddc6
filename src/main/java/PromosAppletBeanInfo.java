/**
 * Empty class; it declares no fields, methods or behavior of its own.
 */
public class PromosAppletBeanInfo
{
}
