package ClientServerCommon;

public class DinerConfig extends Configuration
{
}
