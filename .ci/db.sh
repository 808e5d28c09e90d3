#!/bin/bash
# Installs and starts a local MariaDB if none answers, then (re)creates the databases the tests use.
set -e
cd "$(dirname "$0")/.."
if ! mysqladmin ping >/dev/null 2>&1; then
  if ! command -v mysqld_safe >/dev/null 2>&1; then
    apt-get update -qq
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null
  fi
  (service mariadb start || (mysqld_safe >/dev/null 2>&1 &)) >/dev/null 2>&1 || true
  for i in $(seq 1 60); do mysqladmin ping >/dev/null 2>&1 && break; sleep 1; done
fi
mysql <<'SQL'
DROP DATABASE IF EXISTS charisma;
CREATE DATABASE charisma DEFAULT CHARSET utf8mb4;
DROP DATABASE IF EXISTS orig;
CREATE DATABASE orig DEFAULT CHARSET utf8mb4;
CREATE USER IF NOT EXISTS 'charisma'@'localhost' IDENTIFIED BY '';
CREATE USER IF NOT EXISTS 'charisma'@'127.0.0.1' IDENTIFIED BY '';
GRANT ALL ON charisma.* TO 'charisma'@'localhost';
GRANT ALL ON charisma.* TO 'charisma'@'127.0.0.1';
GRANT ALL ON orig.* TO 'charisma'@'localhost';
GRANT ALL ON orig.* TO 'charisma'@'127.0.0.1';
SQL
mysql charisma < 001_charisma/src/main/resources/db/schema.sql
mysql charisma < 001_charisma/src/main/resources/db/seed.sql
mysql charisma < 001_charisma/src/main/resources/db/mvc.sql
mysql charisma < 001_charisma/src/main/resources/db/nav.sql
mysql charisma < 001_charisma/src/main/resources/db/sysrep.sql
mysql charisma < 001_charisma/src/main/resources/db/dbop.sql
mysql charisma < 003_zbds/src/main/resources/db/zbds.sql
mysql orig < 003_zbds/src/main/resources/db/orig.sql
