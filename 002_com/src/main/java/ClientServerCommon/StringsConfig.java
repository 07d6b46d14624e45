package ClientServerCommon;

public class StringsConfig extends Configuration
{
}
