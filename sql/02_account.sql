-- Account database: accounts and their bindings to sign-in platforms and areas.
CREATE DATABASE IF NOT EXISTS corgi_account DEFAULT CHARACTER SET utf8mb4;
USE corgi_account;

CREATE TABLE IF NOT EXISTS account (
  account_idx INT NOT NULL AUTO_INCREMENT,
  udid VARCHAR(128) NULL,
  mobile VARCHAR(64) NULL,
  account_type INT NOT NULL DEFAULT 0,
  channel_id INT NOT NULL DEFAULT 0,
  create_time DATETIME NULL,
  PRIMARY KEY (account_idx)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS account_area (
  account_idx INT NOT NULL,
  area_id INT NOT NULL,
  area_status INT NOT NULL DEFAULT 0,
  PRIMARY KEY (account_idx, area_id)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS account_appota (
  userid VARCHAR(128) NOT NULL,
  account_idx INT NOT NULL,
  email VARCHAR(255) NULL,
  password VARCHAR(255) NULL,
  PRIMARY KEY (userid),
  KEY (account_idx)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS account_cmge (
  userid VARCHAR(128) NOT NULL,
  account_idx INT NOT NULL,
  email VARCHAR(255) NULL,
  password VARCHAR(255) NULL,
  PRIMARY KEY (userid),
  KEY (account_idx)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS account_cyaggregate (
  userid VARCHAR(128) NOT NULL,
  account_idx INT NOT NULL,
  email VARCHAR(255) NULL,
  password VARCHAR(255) NULL,
  PRIMARY KEY (userid),
  KEY (account_idx)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS account_efun (
  userid VARCHAR(128) NOT NULL,
  account_idx INT NOT NULL,
  email VARCHAR(255) NULL,
  password VARCHAR(255) NULL,
  PRIMARY KEY (userid),
  KEY (account_idx)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS activate_state (
  activation_code VARCHAR(64) NOT NULL,
  account_idx INT NOT NULL DEFAULT 0,
  PRIMARY KEY (activation_code),
  KEY (account_idx)
) ENGINE=InnoDB;


CREATE TABLE IF NOT EXISTS account_local (
  account_idx INT NOT NULL,
  email VARCHAR(255) NULL,
  password VARCHAR(255) NULL,
  udid VARCHAR(128) NULL,
  PRIMARY KEY (account_idx),
  UNIQUE KEY (email),
  KEY (udid)
) ENGINE=InnoDB;
