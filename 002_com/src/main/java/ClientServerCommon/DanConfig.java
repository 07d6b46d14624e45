package ClientServerCommon;

public class DanConfig extends Configuration
{
}
