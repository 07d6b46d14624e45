package ClientServerCommon;

public class MeridianConfig extends Configuration
{
}
