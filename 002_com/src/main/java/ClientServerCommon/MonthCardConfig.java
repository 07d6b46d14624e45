package ClientServerCommon;

public class MonthCardConfig extends Configuration
{
}
