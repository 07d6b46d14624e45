package ClientServerCommon;

public class ActivityConfig extends Configuration
{
}
