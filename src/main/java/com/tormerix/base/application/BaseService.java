package com.tormerix.base.application;

/**
 * Base of the POS services (printer, pinpad, card, ...): the same context and argument checks as BaseInterface.
 */
public class BaseService extends BaseInterface {
}
