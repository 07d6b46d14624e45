-- Statistics database: what the statistics processing server (com.jalrevex.statics) stores.
CREATE DATABASE IF NOT EXISTS corgi_statistics DEFAULT CHARACTER SET utf8mb4;
USE corgi_statistics;

CREATE TABLE IF NOT EXISTS account (
  account_id VARCHAR(128) NOT NULL,
  area_id INT NOT NULL DEFAULT 0,
  account_name VARCHAR(255) NULL,
  device_udid VARCHAR(128) NULL,
  channel_id INT NOT NULL DEFAULT 0,
  account_level INT NOT NULL DEFAULT 0,
  reg_date DATETIME NULL,
  last_login_date DATETIME NULL,
  login_days INT NOT NULL DEFAULT 0,
  money INT NOT NULL DEFAULT 0,
  virtual_money1 INT NOT NULL DEFAULT 0,
  virtual_money2 INT NOT NULL DEFAULT 0,
  virtual_money3 INT NOT NULL DEFAULT 0,
  PRIMARY KEY (account_id, area_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS recharge (
  order_id VARCHAR(128) NULL,
  iap_id VARCHAR(128) NULL,
  currency_amout DOUBLE NOT NULL DEFAULT 0,
  currency_type INT NOT NULL DEFAULT 0,
  virtual_currency_amout INT NOT NULL DEFAULT 0,
  virtual_currency_type INT NOT NULL DEFAULT 0,
  payment_type VARCHAR(64) NULL,
  generation_time DATETIME NULL,
  result INT NOT NULL DEFAULT 0,
  account_id VARCHAR(128) NULL,
  area_id INT NOT NULL DEFAULT 0,
  account_level INT NOT NULL DEFAULT 0,
  real_money INT NOT NULL DEFAULT 0,
  channel_id INT NOT NULL DEFAULT 0,
  KEY (generation_time)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS consum (
  generation_time DATETIME NOT NULL,
  event_type INT NOT NULL DEFAULT 0,
  item INT NOT NULL DEFAULT 0,
  area_id INT NOT NULL DEFAULT 0,
  total_persons INT NOT NULL DEFAULT 0,
  total_frequency INT NOT NULL DEFAULT 0,
  total_number INT NOT NULL DEFAULT 0,
  level_data TEXT NULL,
  vip_data TEXT NULL,
  channel_data TEXT NULL,
  PRIMARY KEY (generation_time, event_type, item, area_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS virtualcurrency (
  generation_time DATETIME NOT NULL,
  event_type INT NOT NULL DEFAULT 0,
  reason INT NOT NULL DEFAULT 0,
  area_id INT NOT NULL DEFAULT 0,
  total_persons INT NOT NULL DEFAULT 0,
  total_frequency INT NOT NULL DEFAULT 0,
  total_money INT NOT NULL DEFAULT 0,
  level_data TEXT NULL,
  vip_data TEXT NULL,
  channel_data TEXT NULL,
  PRIMARY KEY (generation_time, event_type, reason, area_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS fiveminpersons (
  generation_time DATETIME NOT NULL,
  persons INT NOT NULL DEFAULT 0,
  area_id INT NOT NULL DEFAULT 0,
  PRIMARY KEY (generation_time, area_id)
) ENGINE=InnoDB;
