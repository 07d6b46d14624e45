-- Purchase database: payment notifications as the purchase server received them.
CREATE DATABASE IF NOT EXISTS corgi_purchase DEFAULT CHARACTER SET utf8mb4;
USE corgi_purchase;

CREATE TABLE IF NOT EXISTS purchase_from_platform (
  uuid VARCHAR(64) NOT NULL,
  account_type INT NOT NULL DEFAULT 0,
  gen_time DATETIME NULL,
  uri TEXT NULL,
  body TEXT NULL,
  body_blob MEDIUMBLOB NULL,
  orderId VARCHAR(128) NULL,
  mini_receipt_info TEXT NULL,
  flag INT NOT NULL DEFAULT 0,
  PRIMARY KEY (uuid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS purchase_receive (
  uuid VARCHAR(64) NOT NULL,
  flag INT NOT NULL DEFAULT 0,
  PRIMARY KEY (uuid)
) ENGINE=InnoDB;

CREATE TABLE IF NOT EXISTS efun_activity_award (
  serialNo VARCHAR(128) NOT NULL,
  gen_time DATETIME NULL,
  body TEXT NULL,
  PRIMARY KEY (serialNo)
) ENGINE=InnoDB;
