package com.valvirix.sactin.newsletter

/** A newsletter; status is 1 when published, 0 when not. */
class NewsLettersModel(val id: Int, val title: String, var status: Int)
