alter table tb_ped add column vl_desc_perc real;
