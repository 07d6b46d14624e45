package ClientServerCommon;

public class NpcConfig extends Configuration
{
}
