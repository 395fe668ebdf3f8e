/*
 * Declares a service class under this package that adds nothing to JallarixService.
 */
package com.pz.kd.service;

import cn.jallarix.service.JallarixService;

public class NotificationServiceForKd extends JallarixService {
}
