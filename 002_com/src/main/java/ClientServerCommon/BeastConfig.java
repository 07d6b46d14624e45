package ClientServerCommon;

public class BeastConfig extends Configuration
{
}
