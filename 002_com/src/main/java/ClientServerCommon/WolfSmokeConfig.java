package ClientServerCommon;

public class WolfSmokeConfig extends Configuration
{
}
