alter table tb_part add column dt_hr_ult_alt text;
alter table tb_part add column id_est_ult_alt integer;
alter table tb_ped add column dt_hr_ult_alt text;
alter table tb_ped add column id_est_ult_alt integer;
