package com.jalrevex.corgi.gameconfiguration;

/**
 * An object whose values a config expression can be computed from (cards, see ExpressionCalc).
 */
public interface IExpressionObj
{
}
