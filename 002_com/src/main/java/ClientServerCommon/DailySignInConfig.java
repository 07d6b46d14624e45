package ClientServerCommon;

public class DailySignInConfig extends Configuration
{
}
