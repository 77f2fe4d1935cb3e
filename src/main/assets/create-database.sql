create table tb_emp (id_emp integer primary key, nome text);
create table tb_est (id_est integer primary key, descr text, seq_inc integer);
create table tb_munic (id_munic integer primary key, descr text, id_uf text);
create table tb_fm_pagto (id_fm_pagto integer primary key, descr text);
create table tb_cond_pagto (id_cond_pagto integer primary key, descr text, vl_desc real, vl_acr real);
create table tb_item (id_item integer primary key, descr text, id_und_med text, vl_prc_vnd real, cd_bar text, sit text);
create table tb_part (id_part integer primary key, nome text, raz_soc text, tp_pes text, cpf_cnpj text, rg text, insc text, dt_nasc text, fone text, cel text, email text, cep text, logr text, num text, compl text, bairro text, id_munic integer, id_rota integer, sit text, dt_hr_cad text, id_est_cad integer);
create table tb_ped (id_ped integer primary key, id_cli integer, dt_ped text, id_cond_pagto integer, id_fm_pagto integer, vl_sub_tot real, vl_desc real, vl_tot real, sit_sinc text, dt_hr_cad text, id_est_cad integer);
create table tb_ped_item (id_ped integer, id_ped_item integer, id_item integer, id_und_med text, vl_qtd real, vl_prc_unt real, vl_tot real, primary key (id_ped, id_ped_item));
