package com.jalrevex.corgi.gameconfiguration;

/**
 * Paths of the settings and data files, relative to the repo root where the programs are started.
 * The manage server loads every file of PATH_conf_manager under its path (folder + file name) and
 * hands them to the servers under that name, so the file_ names of those files are built the same
 * way. The client config files are named PATH_conf_client + file name.
 */
public class AppPath
{
	public static final String PATH_conf = "config/";
	public static final String PATH_conf_manager = PATH_conf + "manager/";
	public static final String PATH_conf_client = PATH_conf + "client/";

	public static final String file_ManagerServerConfig = PATH_conf + "ManagerServerConfig.xml";
	public static final String file_GateServerConfig = PATH_conf + "GateServerConfig.xml";

	public static final String file_AreaConfig = PATH_conf_manager + "AreaConfig.xml";
	public static final String file_common = PATH_conf_manager + "common.xml";
	public static final String file_BaseInfo = PATH_conf_manager + "BaseInfo.xml";
	public static final String file_notice = PATH_conf_manager + "notice.xml";
	public static final String file_ExchangeCode = PATH_conf_manager + "ExchangeCode.xml";
	public static final String file_statistics = PATH_conf_manager + "statistics.xml";
	public static final String file_playerNameConfig = PATH_conf_manager + "playerNameConfig.xml";
	public static final String file_Battle_09000101 = PATH_conf_manager + "Battle_09000101.bytes";
	public static final String file_Battle_09000102 = PATH_conf_manager + "Battle_09000102.bytes";
	public static final String file_ClientManifest_Android = PATH_conf_manager + "ClientManifest_Android.xml";
	public static final String file_ClientManifest_iPhone = PATH_conf_manager + "ClientManifest_iPhone.xml";
	public static final String file_gagBanWords = PATH_conf_manager + "gagBanWords.xml";
	public static final String file_NameBanWords = PATH_conf_manager + "NameBanWords.xml";
	public static final String file_CumulativeConfig = PATH_conf_manager + "CumulativeConfig.xml";
	public static final String file_AppURL = PATH_conf_manager + "AppURL.xml";
}
