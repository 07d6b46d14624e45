package ClientServerCommon;

public class IDSeg
{
	// The asset type is the top byte of an id, e.g. 0x07040012 gives 7 and -16777215 (0xFF000001) 255.
	public static int ToAssetType(int id)
	{
		return (id >>> 24) & 0xff;
	}
}
