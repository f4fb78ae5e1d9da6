-- Schema of the platform stand-in's in-memory databases (every route gets all tables).
CREATE TABLE IF NOT EXISTS T_BAS_SYSPARAMETER (fid BIGINT AUTO_INCREMENT PRIMARY KEY, fparamid VARCHAR(64),
    forgid BIGINT, fviewtypeid VARCHAR(16), fdata VARCHAR(4000));
CREATE TABLE IF NOT EXISTS t_pur_order (fid BIGINT);
CREATE TABLE IF NOT EXISTS t_mal_order (fid BIGINT);
CREATE TABLE IF NOT EXISTS t_pur_auditorg (fid BIGINT);
CREATE TABLE IF NOT EXISTS t_src_project (fid BIGINT);
CREATE TABLE IF NOT EXISTS T_PUR_COMPARE (fid BIGINT);
CREATE TABLE IF NOT EXISTS T_PUR_BIDBILL (fid BIGINT);
