package com.leaf.fasttransfer.service;

/**
 * Posted when transfer records were added or deleted, so the lists that show them reload.
 */
public class FileChangedEvent {
}
