package ClientServerCommon;

public class IllustrationConfig extends Configuration
{
}
