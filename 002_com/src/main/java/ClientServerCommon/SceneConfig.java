package ClientServerCommon;

public class SceneConfig extends Configuration
{
}
