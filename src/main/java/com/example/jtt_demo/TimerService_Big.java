package com.example.jtt_demo;

/** Another started service beside TimerService_Small, doing the same. */
public class TimerService_Big extends TimerService_Small {
}
