-- The bundled database assets/medCodesX_lite.db, built from this file with sqlite3 by the build.
-- A small extract of ICD-10-GM 2021 in the state before the app's own update (DataBaseHelper.sql_liste):
-- t200_Details_ICD has no icd4, xSortHaeufigk, xICD4Hint, xICD5Hint yet, and no row is a "Kategorie".
-- Hint texts keep the literal two characters \n as line markers, as the screens expect.
PRAGMA user_version = 35;

CREATE TABLE t201_ICD_Kapitel (_id INTEGER PRIMARY KEY, xKapNr TEXT, xKapTitel TEXT, xKontext TEXT DEFAULT 'Kapitel');
INSERT INTO t201_ICD_Kapitel (xKapNr, xKapTitel) VALUES
 ('01', 'Bestimmte infektiöse und parasitäre Krankheiten'),
 ('04', 'Endokrine, Ernährungs- und Stoffwechselkrankheiten');

CREATE TABLE t202_ICD_Kapitel_Gruppen (_id INTEGER PRIMARY KEY, xKapNr TEXT, xGrVonBis TEXT, xGrBez TEXT, xKontext TEXT DEFAULT 'Gruppe');
INSERT INTO t202_ICD_Kapitel_Gruppen (xKapNr, xGrVonBis, xGrBez) VALUES
 ('01', 'A00-A09', 'Infektiöse Darmkrankheiten'),
 ('01', 'A30-A49', 'Sonstige bakterielle Krankheiten'),
 ('04', 'E10-E14', 'Diabetes mellitus'),
 ('04', 'E40-E46', 'Mangelernährung');

CREATE TABLE t200_Details_ICD (_id INTEGER PRIMARY KEY, xQuelleID TEXT DEFAULT 'ICD-10-GM 2021',
 xCode TEXT, ICD TEXT, ICD3 TEXT, xBez TEXT, xKapNrTitel TEXT, xGrVonBisBez TEXT, GrVonBisJoin TEXT,
 xEbeneNr TEXT, x3stellerBez TEXT DEFAULT '', x4stellerBez TEXT DEFAULT '', x5stellerBez TEXT DEFAULT '',
 xVerwendungNachP295301 TEXT DEFAULT '', xEinschraenkAlterGeschl TEXT DEFAULT '', xExot TEXT DEFAULT '',
 xKrankheit TEXT DEFAULT '', xalleHMGs TEXT DEFAULT '', xalleDXGs TEXT DEFAULT '', xDestatisKH TEXT DEFAULT '',
 GrHintZZZ TEXT DEFAULT '', ICD3HintZZZ TEXT DEFAULT '', ICDendHintZZZ TEXT DEFAULT '', xHeilmittel TEXT DEFAULT '',
 xBem TEXT DEFAULT '', xfav TEXT DEFAULT '0', xWHOicd11 TEXT DEFAULT '', xSynonyme TEXT DEFAULT '',
 xMeldepfl TEXT DEFAULT '', kodierbarerEndpunkt TEXT, xKontext TEXT DEFAULT 'ICD');
INSERT INTO t200_Details_ICD (xCode, GrVonBisJoin, xEbeneNr, kodierbarerEndpunkt, xBez) VALUES
 ('A00.-',  'A00-A09', '3', 'N', 'Cholera'),
 ('A00.0',  'A00-A09', '4', 'J', 'Cholera durch Vibrio cholerae O:1, Biovar cholerae'),
 ('A00.1',  'A00-A09', '4', 'J', 'Cholera durch Vibrio cholerae O:1, Biovar eltor'),
 ('A00.9',  'A00-A09', '4', 'J', 'Cholera, nicht näher bezeichnet'),
 ('A46',    'A30-A49', '3', 'J', 'Erysipel [Wundrose]'),
 ('E11.-',  'E10-E14', '3', 'N', 'Diabetes mellitus, Typ 2'),
 ('E11.7-', 'E10-E14', '4', 'N', 'Diabetes mellitus, Typ 2: Mit multiplen Komplikationen'),
 ('E11.74', 'E10-E14', '5', 'J', 'Diabetes mellitus, Typ 2: Mit multiplen Komplikationen: Mit diabetischem Fußsyndrom, nicht als entgleist bezeichnet'),
 ('E11.9-', 'E10-E14', '4', 'N', 'Diabetes mellitus, Typ 2: Ohne Komplikationen'),
 ('E11.90', 'E10-E14', '5', 'J', 'Diabetes mellitus, Typ 2: Ohne Komplikationen: Nicht als entgleist bezeichnet'),
 ('E11.91', 'E10-E14', '5', 'J', 'Diabetes mellitus, Typ 2: Ohne Komplikationen: Als entgleist bezeichnet'),
 ('E40',    'E40-E46', '3', 'J', 'Kwashiorkor'),
 ('E41',    'E40-E46', '3', 'J', 'Alimentärer Marasmus'),
 ('E43',    'E40-E46', '3', 'J', 'Nicht näher bezeichnete erhebliche Energie- und Eiweißmangelernährung'),
 ('E44.-',  'E40-E46', '3', 'N', 'Energie- und Eiweißmangelernährung mäßigen und leichten Grades'),
 ('E44.0',  'E40-E46', '4', 'J', 'Mäßige Energie- und Eiweißmangelernährung'),
 ('E44.1',  'E40-E46', '4', 'J', 'Leichte Energie- und Eiweißmangelernährung');

-- code without markers, its 3-character category, chapter and group titles
UPDATE t200_Details_ICD SET ICD = replace(replace(xCode, '.', ''), '-', ''), ICD3 = substr(xCode, 1, 3);
UPDATE t200_Details_ICD SET
 xGrVonBisBez = (SELECT g.xGrVonBis || ' ' || g.xGrBez FROM t202_ICD_Kapitel_Gruppen g WHERE g.xGrVonBis = GrVonBisJoin),
 xKapNrTitel = (SELECT k.xKapNr || ' ' || k.xKapTitel FROM t202_ICD_Kapitel_Gruppen g JOIN t201_ICD_Kapitel k ON k.xKapNr = g.xKapNr WHERE g.xGrVonBis = GrVonBisJoin);
UPDATE t200_Details_ICD SET x3stellerBez = (SELECT d.xBez FROM t200_Details_ICD d WHERE d.xEbeneNr = '3' AND d.ICD3 = t200_Details_ICD.ICD3);
UPDATE t200_Details_ICD SET xVerwendungNachP295301 = 'Zur Primärverschlüsselung nach § 295 und § 301 SGB V zugelassen' WHERE kodierbarerEndpunkt = 'J';

-- coding hints: group (GrHintZZZ), 3-character category (ICD3HintZZZ), the code's own level (ICDendHintZZZ)
UPDATE t200_Details_ICD SET GrHintZZZ = 'Excl.: Darmbefall durch Helminthen (B65-B83)' WHERE GrVonBisJoin = 'A00-A09';
UPDATE t200_Details_ICD SET GrHintZZZ = 'Die folgenden vierten Stellen sind bei den Kategorien E10-E14 zu benutzen:\n.7 Mit multiplen Komplikationen\n.9 Ohne Komplikationen' WHERE GrVonBisJoin = 'E10-E14';
UPDATE t200_Details_ICD SET GrHintZZZ = 'Excl.: Intestinale Malabsorption (K90.-)\nFolgen der Energie- und Eiweißmangelernährung (E64.0)' WHERE GrVonBisJoin = 'E40-E46';
UPDATE t200_Details_ICD SET ICD3HintZZZ = 'Incl.: Diabetes (mellitus) ohne Ketoseneigung\nNicht-insulinabhängiger Diabetes beim Jugendlichen\nExcl.: Diabetes mellitus in der Schwangerschaft (O24.-)\nGestörte Glukosetoleranz (R73.0)\nGlukosurie (R81)' WHERE ICD3 = 'E11';
UPDATE t200_Details_ICD SET ICDendHintZZZ = 'Incl.: Klassische Cholera' WHERE xCode = 'A00.0';
UPDATE t200_Details_ICD SET ICDendHintZZZ = 'Gewichtsverlust auf 2 bis unter 3 Standardabweichungen unter dem Mittelwert der Referenzpopulation' WHERE xCode = 'E44.0';
UPDATE t200_Details_ICD SET ICDendHintZZZ = 'Die fünfte Stelle 0 gibt an, dass der Diabetes nicht als entgleist bezeichnet ist.' WHERE xCode = 'E11.90';

-- notification duty, rare disease, Heilmittel, Morbi-RSA, synonyms
UPDATE t200_Details_ICD SET xMeldepfl = 'Meldepflicht nach § 6 IfSG', xExot = 'In Mitteleuropa sehr seltene Krankheit' WHERE ICD3 = 'A00' AND kodierbarerEndpunkt = 'J';
UPDATE t200_Details_ICD SET xHeilmittel = 'Podologie:\nDF Diabetisches Fußsyndrom' WHERE xCode = 'E11.74';
UPDATE t200_Details_ICD SET xKrankheit = 'Diabetes mellitus' WHERE ICD3 = 'E11' AND kodierbarerEndpunkt = 'J';
UPDATE t200_Details_ICD SET xSynonyme = 'Klassische Cholera\nCholera asiatica' WHERE xCode = 'A00.0';
UPDATE t200_Details_ICD SET xSynonyme = 'Diabetisches Fußsyndrom bei Typ-2-Diabetes\nals entgleist bezeichnet: E11.75' WHERE xCode = 'E11.74';
UPDATE t200_Details_ICD SET xSynonyme = 'Altersdiabetes\nTyp-2-Diabetes\nNicht primär insulinabhängiger Diabetes mellitus' WHERE xCode = 'E11.90';
UPDATE t200_Details_ICD SET xSynonyme = 'Kwashiorkor mit Marasmus: E42' WHERE xCode = 'E40';

-- Heilmittel indication groups (Heilmittelkatalog)
CREATE TABLE tbl_images (_id INTEGER PRIMARY KEY, xCode TEXT, xBez TEXT, xKontext TEXT);
INSERT INTO tbl_images (xCode, xBez, xKontext) VALUES
 ('WS',  'Erkrankungen der Wirbelsäule', 'Physiotherapie'),
 ('LY',  'Lymphabflussstörungen', 'Physiotherapie'),
 ('DF',  'Diabetisches Fußsyndrom', 'Podologie'),
 ('SAS', 'Seltene angeborene Stoffwechselerkrankungen', 'Ernährungstherapie'),
 ('CF',  'Mukoviszidose', 'Ernährungstherapie');

-- search index over codes, chapters, groups, Heilmittel groups and one ICF item; xSuchfeld is what the search matches
CREATE TABLE tIndex_AllCodes (_id integer primary key autoincrement, xID text null, xCode text null, xBez text null,
 xKontext text null, xGueltigkeit text null, xSuchfeld text null);
INSERT INTO tIndex_AllCodes (xID, xCode, xBez, xKontext, xGueltigkeit, xSuchfeld)
 SELECT _id, xCode, xBez, 'ICD', '2021', xCode || ' ' || ICD || ' ' || xBez || ' ' || xSynonyme FROM t200_Details_ICD;
INSERT INTO tIndex_AllCodes (xID, xCode, xBez, xKontext, xGueltigkeit, xSuchfeld)
 SELECT xKapNr, xKapNr, xKapTitel, 'Kapitel', '2021', 'Kapitel ' || xKapNr || ' ' || xKapTitel FROM t201_ICD_Kapitel;
INSERT INTO tIndex_AllCodes (xID, xCode, xBez, xKontext, xGueltigkeit, xSuchfeld)
 SELECT xGrVonBis, xGrVonBis, xGrBez, 'Gruppe', '2021', xGrVonBis || ' ' || xGrBez FROM t202_ICD_Kapitel_Gruppen;
INSERT INTO tIndex_AllCodes (xID, xCode, xBez, xKontext, xGueltigkeit, xSuchfeld)
 SELECT xCode, xCode, xBez, xKontext, '2021', xCode || ' ' || xBez || ' ' || xKontext FROM tbl_images;
INSERT INTO tIndex_AllCodes (xID, xCode, xBez, xKontext, xGueltigkeit, xSuchfeld)
 VALUES ('b280', 'b280', 'Sinnesempfindung Schmerz', 'ICF', '2021', 'b280 Sinnesempfindung Schmerz');
