package ClientServerCommon;

public class MyCardConfig extends Configuration
{
}
