alter table tb_item add column cd_ref text;
alter table tb_item add column cd_fabr text;
