package com.example.moduledatabase.sql.model;

/**
 * A page visit handed to the browser's history recorder.
 */
public class HistoryItem {
}
