package com.example.moduledatabase.sql.model;

/**
 * A collected card, stored as JSON in the "newcollect" table.
 */
public class CardEntity {
}
