package ClientServerCommon;

public class ChangeNameConfig extends Configuration
{
}
