-- Manager database: settings the manage server hands to the other servers, and GM records.
CREATE DATABASE IF NOT EXISTS corgi_manager DEFAULT CHARACTER SET utf8mb4;
USE corgi_manager;

-- client/server config archive (zip); the row with the greatest active, then config_id, is used
CREATE TABLE IF NOT EXISTS configs (
  config_id INT NOT NULL AUTO_INCREMENT,
  active INT NOT NULL DEFAULT 0,
  config LONGBLOB NULL,
  PRIMARY KEY (config_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS areaConfig (
  id INT NOT NULL,
  name VARCHAR(128) NULL,
  status VARCHAR(32) NULL,
  channelId VARCHAR(255) NULL,
  clientShowAreaId VARCHAR(32) NULL,
  mergeAreaId VARCHAR(32) NULL,
  newAreaId VARCHAR(32) NULL,
  areaStartTime DATETIME NULL,
  displayOrder INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS white_ip_range (
  ip_start VARCHAR(64) NOT NULL,
  ip_end VARCHAR(64) NOT NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS noticeConfig (
  noticeId VARCHAR(32) NOT NULL,
  title VARCHAR(255) NULL,
  content TEXT NULL,
  iconId VARCHAR(32) NULL,
  isActive VARCHAR(8) NULL,
  goToUI VARCHAR(64) NULL,
  areaLimit VARCHAR(1024) NULL,
  channelLimit VARCHAR(1024) NULL,
  absoluteTimeBegin VARCHAR(32) NULL,
  absoluteTimeEnd VARCHAR(32) NULL,
  relativeTimeBegin VARCHAR(32) NULL,
  relativeTimeEnd VARCHAR(32) NULL,
  displayOrder INT NOT NULL DEFAULT 0,
  PRIMARY KEY (noticeId)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS noticeConfig_MaxShowNum (
  maxShowNum VARCHAR(16) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS AppDownloadUrlConfig (
  platform INT NOT NULL DEFAULT 0,
  file_type INT NOT NULL DEFAULT 0,
  url VARCHAR(1024) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS AppDefaultVersionConfig (
  platform INT NOT NULL DEFAULT 0,
  app_version VARCHAR(64) NULL
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS AppUrlConfig (
  platform INT NOT NULL DEFAULT 0,
  app_version VARCHAR(64) NULL,
  channel VARCHAR(64) NULL,
  sub_channel VARCHAR(64) NULL,
  url VARCHAR(1024) NULL,
  full_path INT NOT NULL DEFAULT 0,
  state INT NOT NULL DEFAULT 0
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS BaseInfoConfig (
  warm_up_activity VARCHAR(16) NULL,
  purchase_server_type VARCHAR(16) NULL,
  normal_purchase VARCHAR(16) NULL,
  cy_http_mode VARCHAR(16) NULL,
  show_exchange VARCHAR(16) NULL,
  show_givemefive VARCHAR(16) NULL,
  show_guild VARCHAR(16) NULL,
  reconnection VARCHAR(16) NULL,
  show_start_video VARCHAR(16) NULL,
  show_invite_code VARCHAR(16) NULL,
  show_segift VARCHAR(16) NULL,
  show_kod_statics VARCHAR(16) NULL,
  facebook_open VARCHAR(16) NULL,
  talking_game_data VARCHAR(16) NULL,
  max_online VARCHAR(16) NULL,
  max_account VARCHAR(16) NULL,
  max_device VARCHAR(16) NULL,
  login_num_limit VARCHAR(16) NULL
) ENGINE=InnoDB;

-- the one row of switches ("1" on): the game's features on, normal_purchase (purchases granted with no
-- billing check) and login_num_limit off, purchases through proxy server type 0
INSERT INTO BaseInfoConfig (warm_up_activity, purchase_server_type, normal_purchase, cy_http_mode, show_exchange,
  show_givemefive, show_guild, reconnection, show_start_video, show_invite_code, show_segift, show_kod_statics,
  facebook_open, talking_game_data, max_online, max_account, max_device, login_num_limit)
SELECT '0', '0', '0', '0', '1', '1', '1', '1', '1', '1', '1', '1', '1', '0', '0', '0', '0', '0'
FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM BaseInfoConfig);

-- exchange code batches (ExchangeCodeConfigManager.createXml): how many players may use one code
-- of the batch, how many of its codes one account may use, and the reward of a code
CREATE TABLE IF NOT EXISTS ExchangeCodeConfig (
  id INT NOT NULL,
  code_max_player_use_num INT NOT NULL DEFAULT 1,
  code_max_use_num INT NOT NULL DEFAULT 1,
  reward_id INT NOT NULL DEFAULT 0,
  reward_count INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id)
) ENGINE=InnoDB;

-- batch 1: code WELCOME, once per account, any number of players, 50 real money
INSERT INTO ExchangeCodeConfig (id, code_max_player_use_num, code_max_use_num, reward_id, reward_count)
SELECT 1, 1000000, 1, -16777214, 50 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM ExchangeCodeConfig WHERE id = 1);

CREATE TABLE IF NOT EXISTS CumulativeConfig (
  activity_id VARCHAR(32) NOT NULL,
  activity_type VARCHAR(32) NULL,
  open_time VARCHAR(32) NULL,
  close_time VARCHAR(32) NULL,
  area_limit VARCHAR(1024) NULL,
  active_money VARCHAR(255) NULL,
  rewards TEXT NULL,
  mail_body TEXT NULL,
  log INT NOT NULL DEFAULT 0,
  PRIMARY KEY (activity_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS gm_freeze (
  player_id INT NOT NULL,
  freeze_start_time DATETIME NULL,
  freeze_end_time DATETIME NULL,
  PRIMARY KEY (player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS feedback_info (
  info_id INT NOT NULL AUTO_INCREMENT,
  player_id INT NOT NULL DEFAULT 0,
  reply_player_id INT NOT NULL DEFAULT 0,
  area INT NOT NULL DEFAULT 0,
  parent_info_id INT NOT NULL DEFAULT 0,
  type INT NOT NULL DEFAULT 0,
  content TEXT NULL,
  send_time DATETIME NULL,
  PRIMARY KEY (info_id),
  KEY (player_id),
  KEY (reply_player_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS account_apns_token (
  account_idx INT NOT NULL,
  apns_token VARCHAR(255) NULL,
  PRIMARY KEY (account_idx)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS seven_eleven_gift (
  player_id INT NOT NULL,
  device_id VARCHAR(128) NULL,
  hundred_pos INT NOT NULL DEFAULT 0,
  decade_pos INT NOT NULL DEFAULT 0,
  unit_pos INT NOT NULL DEFAULT 0,
  now_pos INT NOT NULL DEFAULT 0,
  convert_type INT NOT NULL DEFAULT 0,
  gold_quantity INT NOT NULL DEFAULT 0,
  exchang_code VARCHAR(64) NULL,
  convert_area INT NOT NULL DEFAULT 0,
  convert_areaName VARCHAR(128) NULL,
  PRIMARY KEY (player_id),
  KEY (device_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS seven_eleven_gift_exchange_code (
  idx INT NOT NULL AUTO_INCREMENT,
  exchange_code VARCHAR(64) NULL,
  convert_number INT NOT NULL DEFAULT 0,
  is_convert INT NOT NULL DEFAULT 0,
  PRIMARY KEY (idx),
  KEY (convert_number, is_convert)
) ENGINE=InnoDB;

-- exchange codes (DoTransact_UseExchangeCode): a code of batch config_id (ExchangeCodeConfig id)
-- and how many players have used it; the codes each account used; per account and batch, how
-- many codes it used
CREATE TABLE IF NOT EXISTS exchange_code (
  code VARCHAR(64) NOT NULL,
  config_id INT NOT NULL DEFAULT 0,
  player_used_num INT NOT NULL DEFAULT 0,
  PRIMARY KEY (code)
) ENGINE=InnoDB;

INSERT INTO exchange_code (code, config_id, player_used_num)
SELECT 'WELCOME', 1, 0 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM exchange_code WHERE code = 'WELCOME');

CREATE TABLE IF NOT EXISTS exchange_code_used (
  account_id INT NOT NULL,
  code VARCHAR(64) NOT NULL,
  PRIMARY KEY (account_id, code)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS exchange_code_used_count (
  account_id INT NOT NULL,
  config_id INT NOT NULL,
  used_count INT NOT NULL DEFAULT 0,
  PRIMARY KEY (account_id, config_id)
) ENGINE=InnoDB;
