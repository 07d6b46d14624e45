package ClientServerCommon;

public class DomineerConfig extends Configuration
{
}
