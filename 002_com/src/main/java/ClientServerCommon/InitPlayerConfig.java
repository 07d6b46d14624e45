package ClientServerCommon;

public class InitPlayerConfig extends Configuration
{
}
