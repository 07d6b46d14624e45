package ClientServerCommon;

public class IllusionConfig extends Configuration
{
}
