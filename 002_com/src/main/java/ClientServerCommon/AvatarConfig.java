package ClientServerCommon;

public class AvatarConfig extends Configuration
{
}
