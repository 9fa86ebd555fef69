package com.valvirix.sactin

import androidx.appcompat.app.AppCompatActivity

/** Hosts the navigation graph, which starts at the newsletters. */
class MainActivity : AppCompatActivity(R.layout.activity_main)
