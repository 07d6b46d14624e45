package ClientServerCommon;

public class InviteCodeConfig extends Configuration
{
}
